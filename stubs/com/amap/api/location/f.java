// Stands in for the AMap location SDK's second GPS listener (the one with the caller's interval); it reports like e.
package com.amap.api.location;

class f extends e {
	f(d owner) {
		super(owner);
	}
}
