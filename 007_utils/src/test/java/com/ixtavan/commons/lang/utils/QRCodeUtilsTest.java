/*
 * Generates QR images four ways: plain, with custom colours, with a logo and into a servlet
 * response. Each one must decode back to the same text. Decode is also given bytes that are not an
 * image.
 */
package com.ixtavan.commons.lang.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixtavan.commons.lang.utils.code.QRCodeUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class QRCodeUtilsTest {

    /**
     * Includes non-ASCII characters so the round trip covers text beyond ASCII.
     */
    private static final String TEXT = "http://127.0.0.1/二维码?id=1";

    static String decode(byte[] image) throws Exception {
        return QRCodeUtils.decode(new ByteArrayInputStream(image));
    }

    static byte[] logo() throws Exception {
        // A solid red 60-by-60 JPEG, so the logo's area is easy to spot in the result.
        BufferedImage image = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 60, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    @Test
    public void codesDecodeBackToTheirText() throws Exception {
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        assertTrue(QRCodeUtils.genQrCode(TEXT, plain));
        assertEquals(TEXT, decode(plain.toByteArray()));

        ByteArrayOutputStream coloured = new ByteArrayOutputStream();
        assertTrue(QRCodeUtils.genQrCode(TEXT, coloured, 0xFF0000AA, 0xFFFFFFEE));
        // The top-left pixel is expected in the second colour given, and the code must still
        // decode with both colours changed.
        assertEquals(0xFFFFFFEE, ImageIO.read(new ByteArrayInputStream(coloured.toByteArray())).getRGB(0, 0));
        assertEquals(TEXT, decode(coloured.toByteArray()));

        ByteArrayOutputStream withLogo = new ByteArrayOutputStream();
        assertTrue(QRCodeUtils.genQrCode(TEXT, withLogo, new ByteArrayInputStream(logo())));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(withLogo.toByteArray()));
        // Each channel is masked to its upper four bits because JPEG compression shifts colours
        // slightly. The red logo is expected at pixel 400,400.
        assertEquals(Color.RED.getRGB() & 0xF0F0F0, image.getRGB(400, 400) & 0xF0F0F0);
        assertEquals(TEXT, decode(withLogo.toByteArray()));

        MockHttpServletResponse response = new MockHttpServletResponse();
        QRCodeUtils.genQrCode(TEXT, new ByteArrayInputStream(logo()), "qr.png", response);
        assertEquals("attachment;fileName=qr.png", response.getHeader("Content-Disposition"));
        assertEquals(TEXT, decode(response.getContentAsByteArray()));

        // Bytes that are not an image give null rather than an exception.
        assertEquals(null, QRCodeUtils.decode(new ByteArrayInputStream("no image".getBytes())));
    }
}
