// Stands in for the ConvenientBanner library's page holder factory.
package com.bigkoo.convenientbanner;

public interface CBViewHolderCreator<H> {
	/** Returns a new CBPageAdapter.Holder for one page. */
	H createHolder();
}
