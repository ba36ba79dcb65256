// Stand-in for the vendor WiFi camera SDK (not served by any registry): the played video has ended.
package com.lannotix.wificam.customer.exception;

public class IchVideoStreamClosedException extends Exception {
}
