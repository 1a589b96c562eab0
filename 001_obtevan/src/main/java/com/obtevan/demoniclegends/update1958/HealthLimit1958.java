/*
 * Raises an attribute object's upper limit to at least MINIMUM_CEILING through reflection. On the
 * first call for a type, ensure finds and caches the limit field and its declaring class. Later
 * calls for the same type only read that field and overwrite it if it is lower.
 */
package com.obtevan.demoniclegends.update1958;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Raises the upper bound of a ranged attribute by reflection: the larger of its two instance double fields is taken as the maximum. */
public final class HealthLimit1958 { private static Field maximum; private static Class<?> declaringClass;
    /**
     * A field is chosen only when the type declares exactly two non-static double fields and the
     * larger finite one is positive; with 1.0 and 1024.0 the second is picked and set to 2048.
     * Positive infinity already counts as high enough, NaN or negative infinity fail, and any
     * reflective or runtime failure returns false.
     */
    public static synchronized boolean ensure(Object attribute,Class<?> baseType){if(attribute==null||baseType==null||!baseType.isInstance(attribute))return false;try{if(maximum==null||declaringClass!=baseType){Field selected=null;double highest=Double.NEGATIVE_INFINITY;int doubles=0;for(Field f:baseType.getDeclaredFields()){if(f.getType()!=double.class||Modifier.isStatic(f.getModifiers()))continue;doubles++;if(!f.trySetAccessible())return false;double value=f.getDouble(attribute);if(Double.isFinite(value)&&value>highest){highest=value;selected=f;}}if(doubles!=2||selected==null||highest<=0)return false;maximum=selected;declaringClass=baseType;}double value=maximum.getDouble(attribute);if(!Double.isFinite(value))return value==Double.POSITIVE_INFINITY;if(value<MINIMUM_CEILING)maximum.setDouble(attribute,MINIMUM_CEILING);return maximum.getDouble(attribute)>=MINIMUM_CEILING;}catch(ReflectiveOperationException|RuntimeException ignored){return false;}}
    /**
     * Values already at or above 2048 are left unchanged.
     */
    public static final double MINIMUM_CEILING = 2048;
    private HealthLimit1958(){}
}
