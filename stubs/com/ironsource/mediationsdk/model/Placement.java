/* Stand-in for the IronSource SDK's Placement. */
package com.ironsource.mediationsdk.model;

public class Placement {}
