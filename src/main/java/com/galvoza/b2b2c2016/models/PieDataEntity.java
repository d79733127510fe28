/*
 * Immutable slice data for PieChart: the label drawn inside the slice, a value that sets the
 * slice's share of the circle, and its color.
 */
package com.galvoza.b2b2c2016.models;

/**
 * 饼图的一块：名称、数值、颜色
 */
public class PieDataEntity {
	private String name;
	private float value;
	private int color;

	public PieDataEntity(String name, float value, int color) {
		this.name = name;
		this.value = value;
		this.color = color;
	}

	public String getName() {
		return name;
	}

	public float getValue() {
		return value;
	}

	public int getColor() {
		return color;
	}
}
