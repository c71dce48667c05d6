/*
 * Callback contract that receives one KwaiPlayerResultQos result per call.
 */
package com.kwai.player;

import com.kwai.player.qos.KwaiPlayerResultQos;

public interface QosResultListener {
    void onQosResult(KwaiPlayerResultQos qos);
}
