package com.tnkfactory.ad;

import com.tnkfactory.framework.vo.ValueObject;

/**
 * The advertised app of an ad, with the ad's columns.
 */
public class AppDTO extends ValueObject {

	/**
	 * Takes every column of the ad. The values are shared with adVO, not copied.
	 */
	public AppDTO(ValueObject adVO) {
		putAll(adVO);
	}
}
