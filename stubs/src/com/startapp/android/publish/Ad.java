// Stand-in for the StartApp ad SDK's Ad.
package com.startapp.android.publish;

public class Ad {
}
