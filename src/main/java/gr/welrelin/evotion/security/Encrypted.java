package gr.welrelin.evotion.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation indicates that an element must be sent data as encrypted
 * in Android Devices.
 * It can be used in: Class, Field
 * In case of Class, all fields are encrypted.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface Encrypted {

}
