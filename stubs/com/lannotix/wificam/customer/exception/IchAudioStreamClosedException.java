// Stand-in for the vendor WiFi camera SDK (not served by any registry): the preview has no audio stream.
package com.lannotix.wificam.customer.exception;

public class IchAudioStreamClosedException extends Exception {
}
