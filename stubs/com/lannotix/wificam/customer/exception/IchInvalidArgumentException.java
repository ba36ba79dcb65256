// Stand-in for the vendor WiFi camera SDK (not served by any registry): an unknown file, property code or value, or stream parameters the camera cannot serve.
package com.lannotix.wificam.customer.exception;

public class IchInvalidArgumentException extends Exception {
}
