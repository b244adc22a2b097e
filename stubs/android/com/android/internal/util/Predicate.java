// Stand-in for Android's hidden com.android.internal.util.Predicate, which Fresco 0.9.0 calls
// and SDK 35 no longer ships.
package com.android.internal.util;

public interface Predicate<T> {
	boolean apply(T t);
}
