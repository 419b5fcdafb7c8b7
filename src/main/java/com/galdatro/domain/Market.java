package com.galdatro.domain;

/**
 * The store the build is published on; decides store links and how a subscription is bought.
 */
public enum Market {
    Galdatro, Bazar, Myket, ParsHub, IranApp
}
