package com.anysdk.framework.java;

/**
 * Stand-in for AnySDK's tool bar places.
 */
public enum ToolBarPlaceEnum {
	kToolBarMidLeft(3);

	private final int place;

	ToolBarPlaceEnum(int place) {
		this.place = place;
	}

	public int getPlace() {
		return place;
	}
}
