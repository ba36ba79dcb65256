// Stand-in for the vendor WiFi camera SDK (not served by any registry): the camera is in a mode that does not allow the call.
package com.lannotix.wificam.customer.exception;

public class IchCameraModeException extends Exception {
}
