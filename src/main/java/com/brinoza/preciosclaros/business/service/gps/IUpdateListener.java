/*
 * Receives a Position's search progress, success or cancellation, with a message except on
 * success.
 */
package com.brinoza.preciosclaros.business.service.gps;

public interface IUpdateListener {
	public void onUpdating(Position source, String message);
	public void onUpdated(Position source);
	public void onLocationCancelled(Position source, String message);
}
