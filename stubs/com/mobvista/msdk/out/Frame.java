/* Stand-in for the MobVista SDK's Frame. */
package com.mobvista.msdk.out;

public class Frame {}
