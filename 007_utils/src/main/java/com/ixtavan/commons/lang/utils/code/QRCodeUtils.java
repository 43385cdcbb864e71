/*
 * Encodes text into a QR code image and decodes it back with ZXing. Every genQrCode overload
 * funnels into the nine-argument one. That one asks the shared writer for a bit matrix, paints
 * each module in the foreground or background colour, can draw an image over the central fifth,
 * and writes the result through ImageIO. Its failures are logged and reported as false rather than
 * thrown. The servlet overloads render into a memory buffer first, so headers and bytes are sent
 * only when generation succeeded, and decode reads with the same charset that encoding uses.
 */
package com.ixtavan.commons.lang.utils.code;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能和特征：<br>
 * 1) 编码：生成二维码图像，可自定义前景色、背景色；<br>
 * 2) 可在二维码中心覆盖主题图像（占二维码尺寸的1/5）；<br>
 * 3) 解码：解析二维码内容；<br>
 * 4) 默认容错级别为H级别；<br>
 */
public class QRCodeUtils {

	private static Logger logger = LoggerFactory.getLogger(QRCodeUtils.class);
	public static final int DEF_WIDTH = 800; // 默认图片宽度
	public static final int DEF_HEIGHT = 800; // 默认图片高度
	public static final String DEF_FORMAT = "png"; // 默认图片格式
	/**
	 * Differs from BLACK, so getBufferedImageColorModel never picks the binary image type for it,
	 * even without an overlay.
	 */
	public static final int DEF_FRONT_COLOR = 0xFF00000F; //默认前景色
	public static final int DEF_BACKGROUND_COLOR = 0xFFFFFFFF; //默认背景色(FFFFFF:white)
	public static final int BLACK = 0xFF000000; //黑色
	public static final int WHITE = 0xFFFFFFFF; //白色
	public static final String DEF_CHARSET = "UTF-8";
	/**
	 * Shared by every default overload, so it is unmodifiable. Level H error correction is what
	 * lets the centre fifth be covered by an overlay and still decode. MARGIN is the quiet zone,
	 * in modules. Contents are encoded in DEF_CHARSET, the charset decode reads.
	 */
	public static final Map<EncodeHintType, Object> DEF_HINTS = Collections
			.unmodifiableMap(new HashMap<EncodeHintType, Object>() {
				// Needed because the anonymous HashMap subclass is itself Serializable.
				private static final long serialVersionUID = -2814852094262448164L;

				{
					put(EncodeHintType.MARGIN, 1);
					put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
					put(EncodeHintType.CHARACTER_SET, DEF_CHARSET);
				}
			});

	private static final MultiFormatWriter writer = new MultiFormatWriter();

	// //////////////////////////////////// 二维码生成接口列表 ////////////////////////////////

	/**
	 * 产生二维码图像
	 * 
	 * @param contents 二维码内容
	 * @param out      二维码输出流
	 */
	public static boolean genQrCode(String contents, OutputStream out) {
		// Pure BLACK on WHITE with no overlay, the one case where toBufferedImage picks the
		// compact binary image type.
		return genQrCode(contents, DEF_WIDTH, DEF_HEIGHT, DEF_FORMAT, DEF_HINTS, out, BLACK, WHITE, null);
	}

	/**
	 * 产生二维码图像
	 * 
	 * @param contents        二维码内容
	 * @param out             二维码输出流
	 * @param frontColor      前景色
	 * @param backgroundColor 背景色
	 */
	public static boolean genQrCode(String contents, OutputStream out, int frontColor, int backgroundColor) {
		// Any colours other than exactly BLACK and WHITE make the image RGB, even without an
		// overlay.
		return genQrCode(contents, DEF_WIDTH, DEF_HEIGHT, DEF_FORMAT, DEF_HINTS, out, frontColor, backgroundColor, null);
	}

	/**
	 * 产生二维码图像
	 * 
	 * @param contents 二维码内容
	 * @param imageIn  覆盖在二维码中心的图片输入流
	 * @param out      带有二维码的图像的图片输出流
	 */
	public static boolean genQrCode(String contents, OutputStream out, InputStream imageIn) throws IOException {
		// Uses the DEF_ colours rather than BLACK and WHITE; with an overlay present the RGB type
		// is chosen anyway, so the logo keeps its colours.
		return genQrCode(contents, DEF_WIDTH, DEF_HEIGHT, DEF_FORMAT, DEF_HINTS, out, DEF_FRONT_COLOR,
				DEF_BACKGROUND_COLOR, imageIn);
	}

	/**
	 * 产生二维码图像
	 * 
	 * @param contents        二维码内容
	 * @param width           二维码图像的宽度
	 * @param height          二维码图像的高度
	 * @param format          图片格式
	 * @param hints           编码参数
	 * @param out             二维码输出流
	 * @param frontColor      前景色
	 * @param backgroundColor 背景色
	 * @param imageIn         覆盖在二维码中心的图片输入流
	 */
	public static boolean genQrCode(String contents, int width, int height, String format,
			Map<EncodeHintType, Object> hints, OutputStream out, int frontColor, int backgroundColor, InputStream imageIn) {

		BitMatrix matrix = null;
		try {
			// The image takes its size from the matrix returned here, read back in
			// toBufferedImage, not from width and height directly.
			matrix = writer.encode(contents, BarcodeFormat.QR_CODE, width, height, hints);
			// Telling the colour model that an overlay follows forces RGB, since a binary image
			// could not hold the overlay's colours.
			BufferedImage image = toBufferedImage(matrix, frontColor, backgroundColor, (imageIn != null));
			if (imageIn != null) {
				// The overlay is read only after the matrix is painted and is drawn into that same
				// image before it is written.
				BufferedImage embeddedImage = ImageIO.read(imageIn);
				overlapImage(image, embeddedImage);
			}
			// The output stream is written but neither flushed nor closed here; the caller owns
			// it.
			writeToStream(image, format, out);
			return true;

		} catch (WriterException e) {
			// Handlers run from most to least specific: WriterException from encoding, IOException
			// from reading the overlay or writing the image, then anything else. Every path logs
			// and falls through to return false.
			logger.error("QR encode fail! contents[{}], e:{}", contents, e);
		} catch (IOException e) {
			logger.error("QR writeToStream fail! contents[{}], format[{}], e:{}", contents, format, e);
		} catch (Exception e) {
			logger.error("genQrCode fail! contents[{}], format[{}], e:{}", contents, format, e);
		}

		return false;
	}

	/**
	 * 将BitMatrix对象转成BufferedImage
	 * 
	 * @param matrix
	 * @return
	 */
	private static BufferedImage toBufferedImage(BitMatrix matrix, int frontColor, int backgroundColor,
			boolean isEmbedded) {
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int imageType = getBufferedImageColorModel(frontColor, backgroundColor, isEmbedded);
		BufferedImage image = new BufferedImage(width, height, imageType);
		// Each set bit becomes one pixel in frontColor and each clear bit one pixel in
		// backgroundColor, so the image is exactly matrix-sized.
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, (matrix.get(x, y) ? frontColor : backgroundColor));
			}
		}
		return image;
	}

	/**
	 * 获取二维码输出图片类型
	 * 
	 * @param frontColor
	 * @param backgroundColor
	 * @return
	 */
	private static int getBufferedImageColorModel(int frontColor, int backgroundColor, boolean isEmbedded) {
		//纯黑白且无覆盖图时使用二值图，其他情况使用RGB图；
		if (!isEmbedded && frontColor == BLACK && backgroundColor == WHITE)
			return BufferedImage.TYPE_BYTE_BINARY;
		else
			return BufferedImage.TYPE_INT_RGB;
	}

	/**
	 * 将一个二维码写到指定的输出流
	 * 
	 * @param image
	 * @param format
	 * @param stream
	 */
	private static void writeToStream(BufferedImage image, String format, OutputStream stream) throws IOException {
		// ImageIO.write returns false when no writer handles the format name, for example "xyz".
		// Turning that into an IOException routes it to the caller's write-failure log and a false
		// result.
		if (!ImageIO.write(image, format, stream)) {
			throw new IOException("Could not write an image of format " + format);
		}
	}

	/**
	 * 在二维码中心区域覆盖主题图片
	 * 
	 * @param image
	 * @param embeddedImage
	 */
	private static void overlapImage(BufferedImage image, BufferedImage embeddedImage) {
		// Drawing failures are only logged here, so genQrCode still writes the image and returns
		// true.
		try {
			Graphics2D g = image.createGraphics();
			// 缩放覆盖主题图像，会覆盖二维码中心区域的数据；
			int width = image.getWidth() / 5;// 将二维码图片size 1/5区域用于放置图片；
			int height = image.getHeight() / 5;
			int x = (image.getWidth() - width) / 2;// 左上角横坐标；
			int y = (image.getHeight() - height) / 2;// 左上角纵坐标；
			g.drawImage(embeddedImage, x, y, width, height, null);
			g.dispose();
		} catch (Exception e) {
			logger.error("overlapImage fail!", e);
		}
	}

	// //////////////////////////////////// 二维码解码接口列表 ////////////////////////////////

	/**
	 * 解析二维码
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 * @throws ReaderException
	 */
	public static String decode(InputStream is) throws IOException, ReaderException {
		// ImageIO.read returns null when no reader recognises the stream, and decode passes that
		// on as a null result instead of throwing.
		BufferedImage image = ImageIO.read(is);
		if (image == null) {
			return null;
		}
		LuminanceSource source = new BufferedImageLuminanceSource(image);
		// HybridBinarizer thresholds luminance over local blocks, which copes with coloured
		// modules and a central overlay better than a single global cut-off.
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
		hints.put(DecodeHintType.CHARACTER_SET, DEF_CHARSET);
		// MultiFormatReader tries several barcode formats, not only QR. When nothing is found it
		// throws NotFoundException, a ReaderException, to the caller.
		Result result = new MultiFormatReader().decode(bitmap, hints);
		return result.getText();
	}

	/**
	 * Sends the default black-on-white PNG as a download attachment. If generation fails, nothing
	 * is written to the response and no exception signals it.
	 */
	public static void genQrCode(String contents, String fileName, HttpServletResponse response) throws IOException {
		ByteArrayOutputStream bops = null;
		try {
			bops = new ByteArrayOutputStream();

			// Generating into memory first means the content type and headers are set only once
			// the bytes exist.
			if (genQrCode(contents, bops)) { // 执行二维码生成算法

				response.setContentType("image/" + DEF_FORMAT);
				response.setHeader("Content-Disposition", "attachment;fileName=" + fileName);// 设置文件名
				response.getOutputStream().write(bops.toByteArray());
			}
		} finally {
			if (bops != null) {
				try {
					bops.close();
				} catch (Exception e) {
				}
				bops = null;
			}
		}
	}

	/**
	 * Same as the overload above but with imageIn drawn at the centre; imageIn is read here but
	 * not closed.
	 */
	public static void genQrCode(String contents, InputStream imageIn, String fileName, HttpServletResponse response)
			throws IOException {
		ByteArrayOutputStream bops = null;
		try {
			bops = new ByteArrayOutputStream();

			if (genQrCode(contents, bops, imageIn)) { // 执行二维码生成算法

				response.setContentType("image/" + DEF_FORMAT);
				response.setHeader("Content-Disposition", "attachment;fileName=" + fileName);// 设置文件名
				response.getOutputStream().write(bops.toByteArray());
			}
		} finally {
			if (bops != null) {
				try {
					bops.close();
				} catch (Exception e) {
				}
				bops = null;
			}
		}
	}

	/**
	 * Writes a sample code with a logo overlay to a file, then decodes that same file and prints
	 * the recovered text.
	 */
	public static void main(String[] args) throws Exception {

		String filePath = "/tmp/qrtest.png";
		String contents = "http://qrcode.example/";
		String logoPath = "/tmp/logo.jpg";
		InputStream logo = new FileInputStream(logoPath);
		// QRCode Encode
		System.out.println("[" + contents + "]");
		System.out.println(genQrCode(contents, new FileOutputStream(filePath), logo));

		// QRCode Decode
		System.out.println("[" + decode(new FileInputStream(filePath)) + "]");

	}

}
