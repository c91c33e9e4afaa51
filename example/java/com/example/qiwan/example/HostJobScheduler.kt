package com.example.qiwan.example

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.app.job.JobWorkItem
import android.app.Service
import android.content.Intent
import androidx.core.app.JobIntentService
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowJobScheduler

/**
 * The host's job scheduler: Robolectric records enqueued work but never runs it, so this one runs
 * it as the system would, handing each work item to its JobIntentService on a background thread.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
class HostJobScheduler : ShadowJobScheduler.ShadowJobSchedulerImpl() {

    @Implementation
    override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(job.service.className) as Class<out Service>
        val service = Robolectric.buildService(cls).create().get() as JobIntentService
        val handle = JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
        handle.isAccessible = true
        Thread { handle.invoke(service, work.intent) }.start()
        return JobScheduler.RESULT_SUCCESS
    }
}
