/*
 * Keeps one lazily created GameRoleDelegate, and onUpLoadRole hands back a new, empty RoleInfo on
 * each call.
 */
package com.example.qiwan.sdk.main.game_role

import app.role.RoleInfo

class GameRoleDelegate private constructor() {

    companion object {
        private var instance: GameRoleDelegate? = null

        /**
         * Creates the instance only when none is stored yet, so every later call returns that same
         * object.
         */
        @JvmStatic
        fun getInstance(): GameRoleDelegate {
            var instance = GameRoleDelegate.instance
            if (instance == null) {
                instance = GameRoleDelegate()
                GameRoleDelegate.instance = instance
            }
            return instance
        }
    }

    fun onUpLoadRole(): RoleInfo {
        return RoleInfo()
    }
}
