/*
 * Two language constants, EN and RU, whose order fixes their ordinals.
 */
package com.fenlalor.client.core.models;

public enum Language {
    EN, RU
}
