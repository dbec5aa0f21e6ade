/*
 * Operations MabBannerManager calls on each banner network: loading, visibility and lifecycle.
 */
package com.galvarex.mabad;

public interface BannerProvider {
	public abstract String getName();
	public abstract void destroy();
	public abstract void load();
	public abstract void setVisible(boolean visible);
	public abstract boolean isVisible();
	public abstract void pause();
	public abstract void resume();
}
