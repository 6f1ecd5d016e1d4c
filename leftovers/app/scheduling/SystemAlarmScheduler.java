/*
 * Implements the Scheduler interface by turning each schedule or cancel request into an intent
 * from CommandHandler and passing it to startService, so the alarm work happens in that service
 * rather than on the caller's thread.
 */
package app.scheduling;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import logging.Logger;

import workmanager.Scheduler;

import model.WorkSpec;

import androidx.work.impl.background.systemalarm.CommandHandler;

public class SystemAlarmScheduler implements Scheduler {
  public static final String TAG = Logger.tagWithPrefix("SystemAlarmScheduler");

  public final Context context;

  public SystemAlarmScheduler(@NonNull Context context) {
    // The application context is kept so the scheduler does not hold on to a shorter-lived caller
    // context such as an activity.
    this.context = context.getApplicationContext();
  }

  @Override
  public void schedule(@NonNull WorkSpec... workSpecs) {
    for (WorkSpec workSpec : workSpecs) {
      scheduleWork(workSpec);
    }
  }

  public final void scheduleWork(@NonNull WorkSpec workSpec) {
    Logger.get().debug(TAG, String.format("Scheduling work with workSpecId %s", workSpec.id));
    Intent scheduleIntent = CommandHandler.f(context, workSpec.id);
    context.startService(scheduleIntent);
  }

  @Override
  public void cancel(@NonNull String workSpecId) {
    Intent stopServiceIntent = CommandHandler.g(context, workSpecId);
    context.startService(stopServiceIntent);
  }

  @Override
  public boolean hasLimitedSchedulingSlots() {
    // Returns true unconditionally, so callers treat this scheduler as having limited scheduling
    // slots.
    return true;
  }
}
