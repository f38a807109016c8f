// Stand-in for the legacy AdMob SDK: the banner size handed to a custom event.
package com.google.ads;

public final class AdSize {
}
