/*
 * Reflection helpers that read fields, call methods and create objects by name. getPublicField,
 * getStaticField, getDeclaredField, invokeMethod, invokeStaticMethod and newInstance pass every
 * failure to the caller as an exception. findMethod and findField walk up the superclasses for
 * declared members of any access. invokeDeclaredMethod, setFieldValue and getFieldValue build on
 * those two, force access, and print checked failures instead of throwing them. The by-argument
 * lookups take each parameter type from the argument's runtime class, with wrappers mapped to
 * primitives.
 */
package com.pritevik.emotion.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ReflectUtils {

    /**
     * Maps each wrapper class to its primitive class for toPrimitive. The map is public and
     * mutable, so an entry added elsewhere changes every later lookup.
     */
    public static HashMap<Class, Class> PRIMITIVE_TYPES = new HashMap<Class, Class>();
    static {
        PRIMITIVE_TYPES.put(Byte.class, byte.class);
        PRIMITIVE_TYPES.put(Boolean.class, boolean.class);
        PRIMITIVE_TYPES.put(Short.class, short.class);
        PRIMITIVE_TYPES.put(Character.class, char.class);
        PRIMITIVE_TYPES.put(Integer.class, int.class);
        PRIMITIVE_TYPES.put(Long.class, long.class);
        PRIMITIVE_TYPES.put(Float.class, float.class);
        PRIMITIVE_TYPES.put(Double.class, double.class);
    }

    /**
     * 获取公有字段
     * @param obj
     * @param fieldname
     * @return
     * @throws Exception
     */
    public static Object getPublicField(Object obj, String fieldname) throws Exception{
        // getField finds only public fields, inherited ones included. A missing name throws
        // NoSuchFieldException.
        Class localClass = obj.getClass();
        Field field = localClass.getField(fieldname);
        return field.get(obj);
    }


    /**
     * 获取静态字段
     * @param classname
     * @param fieldname
     * @return
     * @throws Exception
     */
    public static Object getStaticField(String classname, String fieldname) throws Exception{
        Class localClass = Class.forName(classname);
        Field field = localClass.getField(fieldname);
        // For a static field the object argument is ignored, so passing the Class works.
        return field.get(localClass);
    }

    /**
     * 获取隐藏字段
     * @param obj
     * @param fieldname
     * @return
     * @throws Exception
     */
    public static Object getDeclaredField(Object obj, String fieldname) throws Exception{
        // getDeclaredField looks only at the runtime class itself, not its superclasses; findField
        // searches those.
        Class localClass = obj.getClass();
        Field field = localClass.getDeclaredField(fieldname);
        field.setAccessible(true);
        return field.get(obj);
    }

    /**
     * 执行公有方法
     * @param obj
     * @param methodName
     * @param args
     * @return
     * @throws Exception
     */
    public static Object invokeMethod(Object obj, String methodName, Object[] args) throws Exception {
        // Example: args {5, "a"} looks for a public name(int, String). A method declared with
        // Integer or Object parameters is not matched, and NoSuchMethodException is thrown. A null
        // element throws NullPointerException, and null args selects the no-argument method.
        Class localClass = obj.getClass();
        if(args != null){
        	Class[] classArgs = new Class[args.length];
            for(int i = 0, j = classArgs.length; i < j; ++i) {
                classArgs[i] = toPrimitive(args[i].getClass());
            }
            Method method = localClass.getMethod(methodName, classArgs);
            return method.invoke(obj, args);
        }else{
        	Method method = localClass.getMethod(methodName);
            return method.invoke(obj);
        }
    }

    /**
     * 执行静态方法
     * @param classname
     * @param methodname
     * @param args
     * @return
     * @throws Exception
     */
    public static Object invokeStaticMethod(String classname, String methodname, Object[] args) throws Exception {
        Class localClass = Class.forName(classname);
        // Unlike in invokeMethod, args must not be null here; pass an empty array for a method
        // without parameters.
        Class[] classArgs = new Class[args.length];
        for(int i = 0, j = classArgs.length; i < j; ++i) {
            classArgs[i] = toPrimitive(args[i].getClass());
        }
        Method method = localClass.getMethod(methodname, classArgs);
        // Method.invoke takes a null target for a static method.
        return method.invoke(null, args);
    }

    /**
     * 实例化对象
     * @param classname
     * @param args
     * @return
     * @throws Exception
     */
    public static Object newInstance(String classname, Object[] args) throws Exception {
        // Finds a public constructor using the same argument-type mapping as invokeMethod.
        Class clazz = Class.forName(classname);
        Class[] classArgs = new Class[args.length];
        for(int i = 0, j = classArgs.length; i < j; ++i) {
            classArgs[i] = toPrimitive(args[i].getClass());
        }
        Constructor con = clazz.getConstructor(classArgs);
        return con.newInstance(args);
    }

    /**
     * 获取基本类型class
     * @param c
     * @return
     */
    private static Class toPrimitive(Class c) {
        // Maps Integer.class to int.class and so on for each wrapper; any other class is returned
        // unchanged.
        return PRIMITIVE_TYPES.containsKey(c) ?
            PRIMITIVE_TYPES.get(c) : c;
    }

    /**
     * 获取隐藏方法
     * @param instance
     * @param name
     * @param parameterTypes
     */
    public static Method findMethod(Object instance, String name, Class<?>... parameterTypes){
        // Searches from the runtime class upward and returns the first match, so a subclass
        // declaration hides the parent's. The loop stops before Object and does not search
        // interfaces, and it gives null when nothing matches.
        for(Class<?> cl = instance.getClass(); cl != Object.class; cl = cl.getSuperclass()){
            try {
                return cl.getDeclaredMethod(name, parameterTypes);
            } catch (Exception e) {
                //当前class找不到，就去父类里寻找
            }
        }
        return null;
    }

    /**
     * 执行隐藏方法
     * @param instance
     * @param methodName
     * @param parameterTypes
     * @param parameters
     */
    public static Object invokeDeclaredMethod(Object instance, String methodName, Class<?>[] parameterTypes, Object[] parameters){

        // Returns null when the method is missing, when the call fails, and when the method
        // returns null or is void, so callers cannot tell these cases apart.
        Method method = findMethod(instance, methodName, parameterTypes);

        if(method != null){
            method.setAccessible(true); //必须设置可访问，这一个是实际结果表明出的
            try {
                return method.invoke(instance, parameters);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取隐藏字段
     * @param instance
     * @param name
     * @return
     */
    public static Field findField(Object instance, String name){
        // Same upward search as findMethod, but for fields. Gives null when no class below Object
        // declares the name.
        for(Class<?> cl = instance.getClass(); cl != Object.class; cl = cl.getSuperclass()){
            try {
                return cl.getDeclaredField(name);
            } catch (Exception e) {
                //当前class找不到，就去父类里寻找
            }
        }
        return null;
    }

    /**
     * 设置字段值
     * @param instance
     * @param fieldName
     * @param value
     */
    public static void setFieldValue(Object instance, String fieldName, Object value){
        // An unknown name makes findField return null, so the next line throws
        // NullPointerException. Failures to set the value are only printed.
        Field field = findField(instance, fieldName);
        field.setAccessible(true);
        try {
            field.set(instance, value);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取字段值
     * @param instance
     * @param fieldName
     * @return
     */
    public static Object getFieldValue(Object instance, String fieldName){
        // Same lookup as setFieldValue. Read failures are printed and give null.
        Field field = findField(instance, fieldName);
        field.setAccessible(true);
        Object result = null;
        try {
            result = field.get(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
