/*
 * Covers three utilities: BeanUtils' bean, map and column-name conversions, MapDiffer's split of
 * two maps into inserts, updates and deletes, and FileUtils' write, read, path and delete helpers
 * against a temporary directory.
 */
package com.ixtavan.commons.lang.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.ImmutableMap;
import com.ixtavan.commons.lang.utils.bean.BeanUtils;
import com.ixtavan.commons.lang.utils.collection.MapDiffer;
import com.ixtavan.commons.lang.utils.file.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.junit.Test;

public class UtilsTest {

    /**
     * A superclass, so the conversions are checked to include inherited fields.
     */
    @Data
    public static class Base {
        private String superField;
    }

    /**
     * callSuper makes equals include superField, so the round trip back to a bean must restore the
     * inherited field as well.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class Person extends Base {
        private String userName;
        private Integer age;
        /**
         * A primitive field beside boxed ones; the map holds it as the Integer 5.
         */
        private int score;
        private List<Long> userIds;
    }

    @Test
    public void beansConvertToMapsAndTableFields() throws Exception {
        Person person = new Person();
        person.setUserName("ann");
        person.setAge(30);
        person.setSuperField("s");
        person.setScore(5);
        person.setUserIds(Arrays.asList(1L));
        // The map holds one entry per field, inherited ones included, keyed by field name.
        Map<String, Object> map = BeanUtils.objectToMap(person);
        assertEquals(ImmutableMap.of("userName", "ann", "age", 30, "superField", "s", "score", 5, "userIds", Arrays.asList(1L)), map);
        assertEquals(person, BeanUtils.mapToBean(map, Person.class));
        // fields the map lacks keep their values
        BeanUtils.mapToBean(ImmutableMap.<String, Object>of("age", 31), person);
        assertEquals("ann", person.getUserName());
        assertEquals(5, person.getScore());
        assertEquals(Integer.valueOf(31), person.getAge());

        assertEquals("getUserName", BeanUtils.getGetterFromBeanByField(Person.class, "userName").getName());
        assertEquals("setAge", BeanUtils.getSetterFromBeanByField(Person.class, "age").getName());
        assertEquals(new HashSet<>(Arrays.asList("userName", "age", "superField", "score", "userId")), new HashSet<>(BeanUtils.getBeanFieldsFromBean(Person.class)));
        // Bean field names become snake_case column names.
        assertEquals(Arrays.asList("user_name", "age"), BeanUtils.getTableFieldsFromBeanFields(Arrays.asList("userName", "age")));
        // An explicit mapping wins for its field; fields without one fall back to snake_case.
        assertEquals(Arrays.asList("uname", "super_field"),
                BeanUtils.getTableFieldsFromBeanFields(Arrays.asList("userName", "superField"), ImmutableMap.of("userName", "uname")));
        assertEquals(new HashSet<>(Arrays.asList("user_name", "age", "super_field", "score", "user_id")), new HashSet<>(BeanUtils.getTableFieldsFromBean(Person.class)));
        assertEquals("superField", BeanUtils.convertTableField2BeanField("super_field"));
    }

    @Test
    public void mapDifferSortsInsertsUpdatesAndDeletes() {
        // The first map is taken as new and the second as old. a is only new, so it is an insert.
        // b changes from 3 to 2 and is reported with the new value. c is only old, so it is a
        // delete. d is equal in both and appears nowhere.
        MapDiffer.ResultMap<String, Integer> result = MapDiffer.getChangedMap(ImmutableMap.of("a", 1, "b", 2, "d", 5),
                ImmutableMap.of("b", 3, "c", 4, "d", 5));
        assertEquals(ImmutableMap.of("a", 1), result.getInsertMap());
        assertEquals(ImmutableMap.of("b", 2), result.getUpdateMap());
        assertEquals(ImmutableMap.of("c", 4), result.getDeleteMap());
        // A null new map counts as empty, so every old entry is a delete.
        MapDiffer.ResultMap<String, Integer> gone = MapDiffer.getChangedMap(null, ImmutableMap.of("c", 4));
        assertEquals(ImmutableMap.of("c", 4), gone.getDeleteMap());
        assertEquals(0, gone.insertSize());
    }

    @Test
    public void filesAreWrittenAndReadBack() throws Exception {
        String dir = Files.createTempDirectory("files").toString();
        // The sub directory does not exist yet, so write must create it, and the name's two dots
        // test extension parsing.
        String file = dir + "/sub/a.tar.gz";
        assertTrue(FileUtils.write(file, "première"));
        // true appends instead of replacing.
        assertTrue(FileUtils.write(file, " ligne", true));
        // The text holds a non-ASCII letter, so reading it back with the platform encoding checks
        // that write used the same one.
        assertEquals("première ligne", FileUtils.read(file, System.getProperty("file.encoding")));
        assertArrayEquals("abc".getBytes(), FileUtils.readBytes(new ByteArrayInputStream("abc".getBytes())));
        // Only the part after the last dot counts, and a name whose only dot is its first
        // character has no extension.
        assertEquals("gz", FileUtils.getExt(file));
        assertEquals("", FileUtils.getExt(".bashrc"));
        assertEquals(dir + "/sub", FileUtils.getFilePath(file));
        assertTrue(FileUtils.mkdir(dir + "/other"));
        assertTrue(new File(dir + "/other").isDirectory());
        // Missing parent directories are not created, so this gives false.
        assertFalse(FileUtils.mkdir(dir + "/missing/other"));
        assertTrue(FileUtils.delete(file));
        assertFalse(FileUtils.exists(file));
        // Deleting a file that is already gone gives false.
        assertFalse(FileUtils.delete(file));
        try {
            // A bare name with no directory part is rejected with IllegalArgumentException.
            FileUtils.write("bare.txt", "x");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
