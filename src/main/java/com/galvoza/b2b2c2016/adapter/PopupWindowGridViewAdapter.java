/*
 * An empty class with no fields, methods or behavior.
 */
package com.galvoza.b2b2c2016.adapter;

public class PopupWindowGridViewAdapter {}
