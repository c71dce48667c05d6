// Stand-in of the player's KwaiPlayerResultQos (com.kwai.player.qos, not served), written from its
// caller (QosResultListener.onQosResult): the quality summary a player hands over when it ends.
package com.kwai.player.qos;

public class KwaiPlayerResultQos {
}
