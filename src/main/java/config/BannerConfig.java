package config;

/**
 * Settings of one banner placement, which the ads implementation prepares for a flow. No ads
 * implementation ships with this build, so none is ever made.
 */
public class BannerConfig {
}
