/*
 * Reflection helpers that move values between maps and objects by walking declared fields up the
 * class chain (stopping before Object), find public non-static non-final getters and setters, turn
 * getter names into lower-camel property names, and map those to lower_underscore column names
 * with an optional override map. Table-field lookup chains getTableFieldsFromBean,
 * getBeanFieldsFromBean, getGetterFromBean, getBeanFieldsFromGetter and
 * getTableFieldsFromBeanFields in that order. The only shared state is four static Guava case
 * converters, which are never reassigned. Lists returned through Lists.transform are lazy views
 * that re-run their function on each element access.
 */
package com.ixtavan.commons.lang.utils.bean;

import com.google.common.base.CaseFormat;
import com.google.common.base.Converter;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.springframework.util.CollectionUtils;

/**
 *
 * 1 使用mapToBean、objectToMap方法可以进行java类的转化；
 * 2 使用getGetterFromBean、getSetterFromBean方法可以获取java类的getter和setter；
 * 3 使用getBeanFieldsFromBean、getBeanFieldsFromGetter获取java类的fields；
 * 4 使用convertBeanField2TableField、convertTableField2BeanField将field name在大小写格式间转换；
 * 5 使用getTableFieldsFromBeanFields、getTableFieldsFromBean方法可以获取java类对应table fields；
 */
public class BeanUtils {

    /**
     * Stateless case converters; for example LOWER_CAMEL_2_UPPER_CAMEL turns "userName" into
     * "UserName" and LOWER_CAMEL_2_LOWER_UNDERSCORE turns "userName" into "user_name".
     */
    private static Converter<String, String> UPPER_CAMEL_2_LOWER_CAMEL = CaseFormat.UPPER_CAMEL.converterTo(CaseFormat.LOWER_CAMEL);
    private static Converter<String, String> LOWER_CAMEL_2_UPPER_CAMEL = CaseFormat.LOWER_CAMEL.converterTo(CaseFormat.UPPER_CAMEL);
    private static Converter<String, String> LOWER_CAMEL_2_LOWER_UNDERSCORE = CaseFormat.LOWER_CAMEL.converterTo(CaseFormat.LOWER_UNDERSCORE);
    private static Converter<String, String> LOWER_UNDERSCORE_2_LOWER_CAMEL = CaseFormat.LOWER_UNDERSCORE.converterTo(CaseFormat.LOWER_CAMEL);

    /**
     * bean转化，该方法的不足之处在于它只能转化类属性，不能处理类方法；
     * @param <T>
     * @param map
     * @param obj
     * @return
     * @throws Exception
     */
    @Deprecated
    public static <T> T mapToBean(Map<String, Object> map, T obj) throws Exception{
        // A null or empty map returns obj untouched, so a null obj also comes back as null here.
        if(map == null || map.size()  <= 0){
            return obj;
        }
        if(obj == null){
            return obj;
        }
        // Gathers the runtime class and then each superclass, subclass first, stopping before
        // Object, so Object's fields are never visited.
        Class<?> current = obj.getClass();
        List<Class<?>> clazzs = new ArrayList<Class<?>>();
        while(true){
            clazzs.add(current);
            current = current.getSuperclass();
            if(current == null || current == Object.class){
                break;
            }
        }
        for (int i = 0; i < clazzs.size(); i++) {
            Field[] fields = clazzs.get(i).getDeclaredFields();
            for (Field field : fields){
                int mod = field.getModifiers();
                // Static and final fields are skipped, and so is a field whose name the map lacks:
                // it keeps its value.
                if(Modifier.isStatic(mod) || Modifier.isFinal(mod)){
                    continue;
                }
                if(field != null && map.containsKey(field.getName())){
                    // setAccessible lets private fields be written; a map value whose type does
                    // not fit the field makes field.set throw, and that exception leaves the
                    // method through its throws clause. If a subclass and a superclass declare the
                    // same name, both fields get the same map value.
                    field.setAccessible(true);
                    field.set(obj, map.get(field.getName()));
                }
            }
        }
        return obj;
    }
    @Deprecated
    public static <T> T mapToBean(Map<String, Object> map, Class<T> beanClass)throws Exception {
        if (beanClass == null) {
            return null;
        }
        // newInstance needs a no-arg constructor it can call; its exceptions propagate to the
        // caller.
        return mapToBean(map, beanClass.newInstance());
    }

    /**
     * 类转换为Map
     * @param obj
     * @return
     * @throws Exception
     */
    public static Map<String, Object> objectToMap(Object obj) throws Exception {
        // Null input gives null, not an empty map.
        if(obj == null){
            return null;
        }
        Class<?> current = obj.getClass();
        List<Class<?>> clazzs = new ArrayList<Class<?>>();
        while(true){
            clazzs.add(current);
            current = current.getSuperclass();
            if(current == null || current == Object.class){
                break;
            }
        }
        // A HashMap, so entries come back in no set order; fields holding null are still put, with
        // a null value.
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < clazzs.size(); i++) {
            Field[] fields = clazzs.get(i).getDeclaredFields();
            for (Field field : fields){
                int mod = field.getModifiers();
                if(Modifier.isStatic(mod) || Modifier.isFinal(mod)){
                    continue;
                }
                // Subclass fields are put first, so when both declare the same name, as TestObj
                // and TestSuperObj do with sS, the hidden superclass field is skipped.
                if(map.containsKey(field.getName())){
                    continue;
                }
                field.setAccessible(true);
                map.put(field.getName(), field.get(obj));
            }
        }
        return map;
    }

    /**
     * 获取标准格式java类的所有get方法
     * @param clazz
     * @return
     */
    public static List<Method> getGetterFromBean(Class<?> clazz){
        return getGetterFromBean(clazz,true);
    }

    /**
     * 获取标准格式java类的所有get方法
     * @param clazz
     * @param containSuper 是否包含父类的get方法
     * @return
     */
    public static List<Method> getGetterFromBean(Class<?> clazz ,boolean containSuper){
        // With containSuper the public methods, inherited ones included, are scanned; otherwise
        // only declared ones, of which the filter still keeps only public ones. Object.getClass is
        // final and so dropped, as is a method named exactly "get"; boolean "is" getters are not
        // matched.
        Method[] methods = containSuper?clazz.getMethods():clazz.getDeclaredMethods();
        return Arrays.stream(methods)
                .filter(method -> !Modifier.isStatic(method.getModifiers()) && !Modifier.isFinal(method.getModifiers()) && Modifier.isPublic(method.getModifiers())
                && method.getName().startsWith("get") && !method.getName().equals("get"))
                .collect(Collectors.toList());
    }

    /**
     * 获取标准格式java类的所有set方法
     * @param clazz
     * @return 
     */
    public static List<Method> getSetterFromBean(Class<?> clazz){
        return getSetterFromBean(clazz,true);
    }

    /**
     * 获取标准格式java类的所有set方法
     * @param clazz
     * @param containSuper 是否包含父类的set方法
     * @return
     */
    public static List<Method> getSetterFromBean(Class<?> clazz,boolean containSuper){
        // Same scan as for getters, keyed on the "set" prefix instead.
        Method[] methods = containSuper?clazz.getMethods():clazz.getDeclaredMethods();
        return Arrays.stream(methods)
                .filter(method -> !Modifier.isStatic(method.getModifiers()) && !Modifier.isFinal(method.getModifiers()) && Modifier.isPublic(method.getModifiers())
                && method.getName().startsWith("set") && !method.getName().equals("set"))
                .collect(Collectors.toList());
    }

    /**
     * 获取标准bean的get方法名称
     * @param field
     * @return
     */
    public static String getGetterMethodName(String field){
        // For example "userName" gives "getUserName".
        return new StringBuilder("get").append(LOWER_CAMEL_2_UPPER_CAMEL.convert(field)).toString();
    }

    /**
     * 获取标准bean的set方法名称
     * @param field
     * @return
     */
    public static String getSetterMethodName(String field){
        return new StringBuilder("set").append(LOWER_CAMEL_2_UPPER_CAMEL.convert(field)).toString();
    }

    /**
     * 获取java类的某个确定的方法
     * @param clazz
     * @param methodName
     * @return
     */
    public static Method getMethodFromBeanByMethodName(Class<?> clazz, String methodName){
        // Returns the first public method whose name matches, so with overloads the pick depends
        // on getMethods order; null when nothing matches.
        for (Method method : clazz.getMethods()) {
            if(method.getName().equals(methodName)){
                return method;
            }
        }
        return null;
    }

    /**
     * 获取标准bean的某个确定的get方法
     * @param clazz
     * @param field
     * @return
     */
    public static Method getGetterFromBeanByField(Class<?> clazz, String field){
        // For example field "superField" looks up "getSuperField".
        return getMethodFromBeanByMethodName(clazz,getGetterMethodName(field));
    }

    /**
     * 获取标准bean的某个确定的set方法
     * @param clazz
     * @param field
     * @return
     */
    public static Method getSetterFromBeanByField(Class<?> clazz, String field){
        return getMethodFromBeanByMethodName(clazz,getSetterMethodName(field));
    }

    /**
     * 获取标准bean的字段
     * @param clazz
     * @return
     */
    public static List<String> getBeanFieldsFromBean(Class<?> clazz){
        return getBeanFieldsFromBean(clazz,true);
    }

    /**
     * 获取标准bean的字段
     * @param clazz
     * @param containSuper 是否包含父类字段
     * @return
     */
    public static List<String> getBeanFieldsFromBean(Class<?> clazz, boolean containSuper){
        // Names come from getters, not from fields, so a field without a public non-final getter
        // is not listed.
        return getBeanFieldsFromGetter(getGetterFromBean(clazz,containSuper));
    }

    /**
     * 获取字段名称
     * @param getters
     * @return
     */
    public static List<String> getBeanFieldsFromGetter(List<Method> getters){
        if(CollectionUtils.isEmpty(getters)){
            return Collections.emptyList();
        }

        // Lazy view: apply runs again on each get of the returned list.
        return Lists.transform(getters, new Function<Method, String>() {
            @Override
            public String apply(Method method) {
                int endIndex = method.getName().length();
                // A getter getUserIds returning a Collection, List or Set yields "userId".
                if(Collection.class.isAssignableFrom(method.getReturnType()) && method.getName().endsWith("s")){
                    endIndex--;
                }
                return UPPER_CAMEL_2_LOWER_CAMEL.convert(method.getName().substring(3, endIndex));
            }
        });

    }

    /**
     * 将java类字段名称转为数据库字段名称
     * 默认转化为小写的下划线规范
     * 转化步骤：
     * 1 先查找扩展map的key集合是否包含待转化的java类字段名称，如果包含，则使用扩展map中的值作为转化值；
     * 2 如果扩展map中不包含，则使用默认规则进行转化；
     * 用户可根据需求来扩展转化集合；
     * @param beanFields
     * @return
     */
    public static List<String> getTableFieldsFromBeanFields(List<String> beanFields){
        return getTableFieldsFromBeanFields(beanFields, Collections.<String,String>emptyMap());
    }
    public static List<String> getTableFieldsFromBeanFields(List<String> beanFields,final  Map<String, String> extMap){
        if(CollectionUtils.isEmpty(beanFields)){
            return Collections.emptyList();
        }
        // A null extMap is treated as empty, which lets main pass null.
        final Map<String, String> transformMap = MoreObjects.firstNonNull(extMap, Collections.<String, String>emptyMap());
        return Lists.transform(beanFields, new Function<String, String>() {
            @Override
            public String apply(String lowerCamelName) {
                // The override map is keyed by the lower-camel bean name; with extMap
                // {"superField": "sup_col"}, "superField" maps to "sup_col".
                String lowerUnderscoreName=transformMap.get(lowerCamelName);
                if(lowerUnderscoreName==null){
                    // Default rule: "superField" becomes "super_field".
                    lowerUnderscoreName=LOWER_CAMEL_2_LOWER_UNDERSCORE.convert(lowerCamelName);
                }
                return lowerUnderscoreName;
            }
        });
    }

    /**
     * 获取java类的table字段集合
     * @param clazz
     * @return
     */
    public static List<String> getTableFieldsFromBean(Class<?> clazz){
        return getTableFieldsFromBean(clazz, Collections.<String, String>emptyMap(), true);
    }
    public static List<String> getTableFieldsFromBean(Class<?> clazz, Map<String, String> extMap, boolean containSuper){
        return getTableFieldsFromBeanFields(getBeanFieldsFromBean(clazz,containSuper), extMap);
    }

    /**
     * 获取所有的父类
     * @param clazz
     * @return
     */
    public static List<Class<?>> getAllSuperClass(Class<?> clazz){
        // The null/Object check runs before adding, so passing null or Object.class returns an
        // empty list, and the given class itself comes first.
        List<Class<?>> clazzs = new ArrayList<Class<?>>();
        Class<?> current = clazz;
        while(true){
            if(current == null || current == Object.class){
                break;
            }
            clazzs.add(current);
            current = current.getSuperclass();
        }
        return clazzs;
    }

    /**
     * 针对泛型来获取具体类型
     * @param clazz
     * @return
     */
    public static Class<?>[] getActualTypeClass(Class<?> clazz) {
        // The cast needs a parameterized generic superclass, and the loop needs each type argument
        // to be a plain Class; a class with a non-generic superclass, or an argument that is a
        // type variable or itself parameterized, throws ClassCastException.
        Type[] types = ((ParameterizedType)clazz.getGenericSuperclass()).getActualTypeArguments();
        Class<?>[] clazzs = new Class[types.length];
        for (int i = 0; i < types.length; i++) {
            clazzs[i] = (Class<?>)types[i];
        }
        return clazzs;
    }

    /**
     * 转化为数据表字段名称
     * @param beanField
     * @return
     */
    public static String convertBeanField2TableField(String beanField){
        // For example "superField" becomes "super_field".
        return LOWER_CAMEL_2_LOWER_UNDERSCORE.convert(beanField);
    }
    /**
     * 表字段转为java类字段名称
     * @param tableField
     * @return
     */
    public static String convertTableField2BeanField(String tableField){
        // For example "super_field" becomes "superField".
        return LOWER_UNDERSCORE_2_LOWER_CAMEL.convert(tableField);
    }

    public static void main(String[] args) throws Exception {
        // Prints TestObj's column names; getStaticStr is dropped for being static and getFinalStr
        // for being final.
        System.out.println(getTableFieldsFromBean(TestObj.class,null,true));
    }

    @Data
    private static class TestSuperObj {
        private String sS;
        private String superField;
    }

    /**
     * callSuper = true makes the generated equals and hashCode include the superclass fields.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    private static class TestObj extends TestSuperObj{
        private String sS;
        private Integer iI;
        private Boolean bB;
        /**
         * Being final, this field is skipped by objectToMap and mapToBean.
         */
        private final String finalStr="";

        public static String getStaticStr(){
            return "";
        }

        public final String getFinalStr(){
            return  "";
        }
    }
}
