/*
 * Declares an empty public class with no fields or methods.
 */
package com.norvetra.notifications.OctoberApps;

public class AppConstants {
}
