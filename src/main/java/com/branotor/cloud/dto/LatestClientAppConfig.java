/*
 * Empty final class; it declares no fields, methods or constructor.
 */
package com.branotor.cloud.dto;

public final class LatestClientAppConfig { }
