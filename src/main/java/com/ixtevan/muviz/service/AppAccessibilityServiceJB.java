/*
 * Adds nothing to AppAccessibilityService and runs its event handling unchanged.
 */
package com.ixtevan.muviz.service;

public class AppAccessibilityServiceJB extends AppAccessibilityService {

}
