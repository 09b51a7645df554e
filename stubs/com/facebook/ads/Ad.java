// Plain stand-in for the Facebook Audience Network SDK: what every ad of the stand-in has.
package com.facebook.ads;

public interface Ad {
    boolean isAdInvalidated();

    void destroy();
}
