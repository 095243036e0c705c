// Stand-in for Firebase Instance ID: the push-messaging server can't be had, so the token is made on the device.
package com.google.firebase.iid

import java.util.UUID

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class InstanceIdResult(val token: String)

class FirebaseInstanceId private constructor() {
    /**
     * New on every run, unlike Firebase's stored token.
     */
    private val token = UUID.randomUUID().toString()

    val instanceId: Task<InstanceIdResult> get() = Tasks.forResult(InstanceIdResult(token))

    companion object {
        private val shared = FirebaseInstanceId()

        fun getInstance() = shared
    }
}
