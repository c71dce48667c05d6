/*
 * Holds one mutable Bundle that carries arguments for a dispatch.
 */
package xyz.fenverio.lolita.business.dispatch.args;

import android.os.Bundle;

public final class DispatchArgs {
  public Bundle bundle;
}
