package app.trace;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// Runtime-visible marker carrying a numeric method id.
@Retention(RetentionPolicy.RUNTIME)
public @interface MethodTag {
   /**
    * Required element with no default, so every use must supply an id.
    */
   int methodId();
}
