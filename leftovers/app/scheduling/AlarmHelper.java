/*
 * Keeps each work spec's alarm in step with a stored SystemIdInfo row that maps the work spec id
 * to an integer alarm id. scheduleAlarm looks that row up, reuses its id or creates and stores a
 * new one, then arms the alarm through setAlarm. cancelWork cancels by the stored id and then
 * deletes the row. cancelAlarm and setAlarm both build their PendingIntent from the same
 * CommandHandler.b call with the alarm id as request code, which is how a later cancel finds the
 * intent an earlier set registered.
 */
package app.scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.impl.WorkDatabase;

import logging.Logger;

import workmanager.WorkManagerImpl;

import model.SystemIdInfo;
import model.SystemIdInfoDao;

import ids.IdGenerator;

import androidx.work.impl.background.systemalarm.CommandHandler;

public class AlarmHelper {
  public static final String TAG = Logger.tagWithPrefix("Alarms");

  public static void cancelWork(@NonNull Context context,
      @NonNull WorkManagerImpl workManager,
      @NonNull String workSpecId) {
    SystemIdInfoDao systemIdInfoDao = workManager.getWorkDatabase().y();
    SystemIdInfo idInfo = systemIdInfoDao.getSystemIdInfo(workSpecId);
    // With no row there is no alarm id to cancel by, so the method does nothing and leaves the
    // database unchanged.
    if (idInfo != null) {
      int alarmId = idInfo.systemId;
      AlarmHelper.cancelAlarm(context, workSpecId, alarmId);
      Logger.get().debug(TAG,
          String.format("Removing SystemIdInfo for workSpecId (%s)", workSpecId));
      systemIdInfoDao.removeSystemIdInfo(workSpecId);
    }
  }

  public static void cancelAlarm(@NonNull Context context, @NonNull String workSpecId, int alarmId) {
    AlarmManager alarmManager =
        (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // FLAG_NO_CREATE makes getService return null instead of creating a PendingIntent when none
    // matches, so cancelling an alarm that was never set does not register a fresh intent.
    int pendingIntentFlags = PendingIntent.FLAG_NO_CREATE;
    // FLAG_IMMUTABLE exists only from API 23, so it is added only on those versions.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
    }
    PendingIntent pendingIntent =
        PendingIntent.getService(
            context, alarmId, CommandHandler.b(context, workSpecId),
            pendingIntentFlags);
    if (pendingIntent != null && alarmManager != null) {
      Logger.get().debug(TAG, String.format(
          "Cancelling existing alarm with (workSpecId, systemId) (%s, %s)", workSpecId, alarmId));
      alarmManager.cancel(pendingIntent);
    }
  }

  public static void scheduleAlarm(@NonNull Context context,
      @NonNull WorkManagerImpl workManager,
      @NonNull String workSpecId,
      long triggerAt) {
    WorkDatabase workDatabase = workManager.getWorkDatabase();
    SystemIdInfoDao systemIdInfoDao = workDatabase.y();
    SystemIdInfo idInfo = systemIdInfoDao.getSystemIdInfo(workSpecId);
    // An existing id is reused, and the old trigger is cancelled before setAlarm arms the new one.
    if (idInfo != null) {
      int alarmId = idInfo.systemId;
      AlarmHelper.cancelAlarm(context, workSpecId, alarmId);
      AlarmHelper.setAlarm(context, workSpecId, alarmId, triggerAt);
    } else {
      // The new id is drawn from the same work database, and its row is stored before the alarm is
      // armed.
      IdGenerator idGenerator = new IdGenerator(workDatabase);
      int alarmId = idGenerator.nextId();
      // This is a new alarm. Persist first.
      systemIdInfoDao.insertSystemIdInfo(new SystemIdInfo(workSpecId, alarmId));
      AlarmHelper.setAlarm(context, workSpecId, alarmId, triggerAt);
    }
  }

  public static void setAlarm(@NonNull Context context, @NonNull String workSpecId, int alarmId,
      long triggerAt) {
    AlarmManager alarmManager =
        (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    int pendingIntentFlags;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // FLAG_UPDATE_CURRENT keeps an already matching PendingIntent and replaces its extras with
      // those of the new intent.
      pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    } else {
      pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
    }
    PendingIntent pendingIntent =
        PendingIntent.getService(
            context, alarmId, CommandHandler.b(context, workSpecId),
            pendingIntentFlags);
    if (alarmManager != null) {
      // From KitKat on, set() may be deferred and batched, so setExact is used to fire at
      // triggerAt. RTC_WAKEUP means triggerAt is wall-clock milliseconds since the epoch and that
      // the device is woken. With a null alarmManager nothing is scheduled.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
      } else {
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
      }
    }
  }
}
