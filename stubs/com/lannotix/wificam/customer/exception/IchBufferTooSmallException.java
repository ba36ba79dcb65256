// Stand-in for the vendor WiFi camera SDK (not served by any registry): the caller's frame buffer cannot hold the frame.
package com.lannotix.wificam.customer.exception;

public class IchBufferTooSmallException extends Exception {
}
