// Stand-in for the AdMob SDK, which no registry here serves: an ad that a listener hears about.
package com.google.ads;

public interface Ad {
}
