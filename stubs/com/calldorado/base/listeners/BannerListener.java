package com.calldorado.base.listeners;

/** Stand-in for the Calldorado ads-base banner listener (the SDK is served by no registry). */
public class BannerListener extends AbstractListener {
}
