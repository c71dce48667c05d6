/*
 * Fills a CommonPackage with nested messages, a two-element repeated field and scalar values,
 * encodes it with the nano protobuf runtime, parses the bytes back and checks that each set field,
 * then the whole message, survived.
 */
package com.kuaishou.protobuf.log.nano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.nano.MessageNano;

import org.junit.Test;

public class ClientCommonTest {

  @Test
  public void commonPackageRoundTripsThroughNanoEncoding() throws Exception {
    ClientCommon.CommonPackage common = new ClientCommon.CommonPackage();
    common.appPackage = new ClientCommon.AppPackage();
    common.appPackage.platform = ClientCommon.AppPackage.Platform.ANDROID_PHONE;
    common.appPackage.versionName = "1.2.0";
    common.appPackage.versionCode = 120;
    common.additionalSeqIdPackage = new ClientCommon.AdditionalSeqIdPackage();
    common.additionalSeqIdPackage.channel = ClientCommon.AdditionalSeqIdPackage.Channel.REALTIME;
    // 2^40 is beyond 32 bits, so any truncation to int on the way would fail the check below.
    common.additionalSeqIdPackage.channelSeqId = 1L << 40;
    common.identityPackage = new ClientBase.IdentityPackage().setDeviceId("did-7");
    common.locationPackage = new ClientBase.LocationPackage();
    common.locationPackage.latitude = 1.5;
    common.experiment = new ClientBase.Experiment[] {
        new ClientBase.Experiment().setName("a").setValue("1"),
        new ClientBase.Experiment().setName("b").setValue("2")};
    common.needEncrypt = true;
    common.globalAttr = "g";

    byte[] bytes = MessageNano.toByteArray(common);
    ClientCommon.CommonPackage back = ClientCommon.CommonPackage.parseFrom(bytes);

    // The encoded length must match the size the message computes for itself.
    assertEquals(bytes.length, common.getSerializedSize());
    // The enum constants are plain ints; the test expects both ANDROID_PHONE and REALTIME to be 1.
    assertEquals(1, back.appPackage.platform);
    assertEquals("1.2.0", back.appPackage.versionName);
    assertEquals(120, back.appPackage.versionCode);
    assertEquals(1, back.additionalSeqIdPackage.channel);
    assertEquals(1L << 40, back.additionalSeqIdPackage.channelSeqId);
    assertEquals("did-7", back.identityPackage.getDeviceId());
    assertEquals(1.5, back.locationPackage.latitude, 0);
    assertEquals(2, back.experiment.length);
    assertEquals("2", back.experiment[1].getValue());
    assertTrue(back.needEncrypt);
    assertEquals("g", back.globalAttr);
    // Field-by-field equality of the original and the parsed copy, covering fields not asserted
    // one by one.
    assertTrue(MessageNano.messageNanoEquals(common, back));
  }
}
