package com.ixtetra.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtils {
    /**
     * 循环向上转型,获取类的DeclaredMethod
     * @param object : 子类对象
     * @param methodName : 父类中的方法名
     * @param parameterTypes : 父类中的方法参数类型
     * @return 父类中的方法对象
     */
    public static Method getDeclaredMethod(Object object,String methodName,Class<?>...parameterTypes){
        // Walks from the runtime class up to, but not including, Object, so members declared on
        // Object are never found. The most derived declaration wins.
        for(Class<?> clazz=object.getClass();clazz!=Object.class;clazz=clazz.getSuperclass()) {
            try {
                // Parameter types must match exactly; a subtype argument type does not match.
                return clazz.getDeclaredMethod(methodName, parameterTypes);
            } catch (Exception e) {
                //忽略异常，继续在父类中查找
            }
        }
        return null;
    }

    /**
     * 直接调用对象方法,void或private都可
     * @param object : 子类对象
     * @param methodName : 父类中的方法名
     * @param parameterTypes : 父类中的方法参数类型
     * @param parameterValue: 父类中的方法参数值
     * @return : 此处的Object可以接收任意参数（自动装箱与隐式转换）
     */
    public static Object invokeMethod(Object object,String methodName,Class<?>[] parameterTypes,Object... parameterValue){
        // Returns null for a missing method, a void method, or any reflective failure, and
        // failures are only printed. That makes these cases indistinguishable to the caller.
        Method method = getDeclaredMethod(object,methodName,parameterTypes) ;
        if(method != null) {
            // Makes private and protected methods callable.
            method.setAccessible(true) ;
            try {
                return method.invoke(object, parameterValue);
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
     * 循环向上转型,获取类的DeclaredField
     * @param object : 子类对象
     * @param fieldName : 父类中的属性名
     * @return 父类中的属性对象
     */
    public static Field getDeclaredField(Object object,String fieldName){
        Class<?> clazz = object.getClass() ;
        for(; clazz != Object.class ; clazz = clazz.getSuperclass()) {
            try {
                return clazz.getDeclaredField(fieldName);
            } catch (Exception e) {
                //忽略异常，继续在父类中查找
            }
        }
        return null;
    }
    /**
     * 直接设置对象属性值, 忽略private/protected修饰符, 也不经过setter
     * @param object : 子类对象
     * @param fieldName : 父类中的属性名
     * @param value : 将要设置的值
     */
    public static void setFieldValue(Object object, String fieldName, Object value){
        Field field = getDeclaredField(object, fieldName);
        field.setAccessible(true) ;
        try {
            // A value of the wrong type throws IllegalArgumentException, which is only printed,
            // and the field keeps its old value.
            field.set(object, value);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 直接读取对象的属性值, 忽略private/protected修饰符, 也不经过getter
     * @param object : 子类对象
     * @param fieldName : 父类中的属性名
     * @return : 父类中的属性值
     */
    public static Object getFieldValue(Object object, String fieldName){
        Field field = getDeclaredField(object, fieldName);
        // Lets private and protected fields be read; a failed read returns null.
        field.setAccessible(true) ;
        Object value = null;
        try {
            value = field.get(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

}
