/*
 * Looks up fields and methods by name through reflection, searching from a class up through its
 * superclasses, making them accessible and caching hits. getInstance hands out a lazily created
 * shared instance. Field lookups are cached in a HashMap under "ClassName@field". Method lookups
 * go in a WeakHashMap keyed by class, name and the runtime class names of the arguments. The
 * public methods print or log failures and return null or do nothing rather than throw, so a null
 * result may mean a missing member, a failed call or a void method.
 */
package cn.fenvatia.cclauncher;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * A tool to invoke the method overhide some private sign
 */
public class ReflectionInvoker {
    private static final String LOG_TAG = "ReflectionInvoker";
    
    /**
     * Created on the first call to getInstance; because the getter is synchronized, concurrent
     * first calls cannot create two instances.
     */
    private static ReflectionInvoker instance;
    //save method
    private WeakHashMap<String,Method> methodCache = new WeakHashMap<String,Method>();
    //save field
    private HashMap<String,Field> fieldCache = new HashMap<String,Field>();

    private ReflectionInvoker() {
        
    }
    
    public synchronized static ReflectionInvoker getInstance() {
        if ( null == instance ) {
            instance = new ReflectionInvoker();
        }
        return instance;
    }
    
   public Object invokeMethod(Object receiver,String className,String methodName,
           Object[] params,Class<?>[] paramsCls) {
       Object o = null;
       try {
        // Resolves the name with Class.forName, then delegates to the Class overload; a missing
        // class yields null.
        Class<?> onCls=Class.forName(className);
        o= invokeMethod( receiver,onCls, methodName,params,paramsCls);
    } catch (ClassNotFoundException e) {
        e.printStackTrace();
        Log.e(LOG_TAG, "The class: " + className + " is not found!");
    }
       return  o;
    }
   /**
    * get the field value
    */
    public Object getFieldValue(Object obj,String fieldName){
        if(obj==null){
            Log.e(LOG_TAG, "obj is null");
            return null;
        }
        // The search starts at obj's runtime class, so fields declared in its superclasses are
        // found too; field.get boxes primitive values.
        Field field=findOrAddFieldInCache(obj.getClass(), fieldName);
        
        if(field!=null){
        	System.out.println("field is "+field);
            try {
                return field.get(obj);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
       
        System.out.println("null.....");
        return null;
    }
    /**
     * invoke method
     * @param receiver ( if null then set the class)
     */
    public Object invokeMethod(Object receiver,Class<?> c,String methodName,
            Object[] params,Class<?>[] paramsCls) {
        
        Method method = findOrAddMethodInCache(c,methodName,params,paramsCls);
        if ( null != method ) {
            try {
                // Method.invoke ignores the receiver for static methods, so the class object
                // passed when receiver is null works for them. Exceptions thrown by the called
                // method arrive wrapped in InvocationTargetException and are only printed.
                return method.invoke( receiver != null ? receiver : c, params);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
               e.printStackTrace();
            }
        } else {
            Log.i(LOG_TAG, "method:(" + methodName + ") not found!");
        }
        return null;
    }
    /**
     * set the field value
     */
    public void setFieldValue(Object obj,String fieldName,Object value){
        if(obj==null){
            Log.e(LOG_TAG, "obj is null");
            return;
        }
        // Uses the same cached lookup as getFieldValue; value must match the field's type, or
        // unbox to it for a primitive, or IllegalArgumentException is printed.
        Field field=findOrAddFieldInCache(obj.getClass(), fieldName);
        if(field!=null){
            try {
                field.set(obj, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }else{
            Log.e(LOG_TAG, "The class : " + obj.getClass().getName() + " does not contain the field:"+fieldName);
        }
    }
    /**
     * find the field 
     */
    private Field findOrAddFieldInCache(Class<?> cls, String fieldName){
        // Key example: the size field of java.util.ArrayList is cached as
        // "java.util.ArrayList@size".
        StringBuffer s =new StringBuffer(cls.getName());
        s.append("@");
        s.append(fieldName);
        Class<?> c=cls;
        Field field = this.fieldCache.get(s.toString());
        if ( null == field ) {
            // Walks from cls toward Object, and the nearest declaration wins, so a subclass field
            // hides one of the same name higher up. A miss is not cached, so it is searched again
            // on every call.
            while( field == null && c != null ) {
                try {
                    field = c.getDeclaredField(fieldName);
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
                c = c.getSuperclass();
            }
            if ( null != field ) {
                // setAccessible lets get and set reach private and protected fields.
                field.setAccessible(true);
                this.fieldCache.put(s.toString(), field);
            }
        }
        return field;
    }
    /**
     * 此方法 在方法集合(可能有多个语义相同的方法,因为签名会不同)中寻找指定的方法(可能有重载)
     * 方法名和参数个数相等，参数类型依次相等（不包含父类，仅仅是具体类型，这个不知道是不是正确的）
     */
    private Method findOrAddMethodInCache(Class<?> cls,String methodName
            ,Object[] params,Class<?>[] paramsCls) {
        Class<?> c = cls;
        boolean detectParamsCls = false;
        // Without explicit types each argument's runtime class is used, and getDeclaredMethod
        // matches types exactly. So an Integer argument will not find a method declared with int
        // or with a supertype parameter.
        if ( null == paramsCls ) {
            paramsCls = new Class[params.length];
            detectParamsCls = true;
        }
        // params must be non-null with no null elements, since each element's getClass() builds
        // the key. Even with explicit paramsCls, the key uses the runtime classes: add("x") on an
        // ArrayList gives "java.util.ArrayList#add(java.lang.String)".
        StringBuffer s =new StringBuffer(cls.getName());
        s.append("#");
        s.append(methodName);
        s.append("(");
        for(int i = 0; i < params.length; i++) {
            if ( i != 0 ) {
                s.append(",");
            }
            s.append(params[i].getClass().getName());
            if ( detectParamsCls ) {
                paramsCls[i] = params[i].getClass();
            }
        }
        s.append(")");
        String key = s.toString();
        // The key strings are built fresh on each call, so WeakHashMap entries may be dropped
        // after garbage collection and then looked up again.
        Method method = this.methodCache.get(key);
        // Only found methods are stored, so a missing method is searched for again on every call.
        if ( !this.methodCache.containsKey(key) ) {
            while( method == null && c!= null ) {
                try {
                    method = c.getDeclaredMethod(methodName,paramsCls);
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
                c = c.getSuperclass();
            }
            if ( null != method ) {
                // setAccessible allows invoking private methods, including those found in a
                // superclass.
                method.setAccessible(true);
                methodCache.put(key, method);
            }
        }
        return method;
    }
}
