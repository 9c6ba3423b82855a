/*
 * Stand-in for the host server's container, handed to each filter's init.
 */
package com.bea.wcp.sip.engine;

public interface Container {
}
