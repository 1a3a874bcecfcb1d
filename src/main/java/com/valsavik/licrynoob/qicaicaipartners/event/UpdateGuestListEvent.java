/*
 * Holds no data; only its type tells it apart from other events.
 */
package com.valsavik.licrynoob.qicaicaipartners.event;

    public class UpdateGuestListEvent {

    }
