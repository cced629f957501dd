/*
 * Adds helpers to ConfigurationsManager: one loads the release configuration file, the other reads
 * the user agent from the loaded configuration tree.
 */
package com.vallero.homeserviceswebkittemplate.managers

import android.content.Context
import app.settings.ConfigurationsManager

fun ConfigurationsManager.factory.loadReleaseConfigurations(context: Context) = ConfigurationsManager.factory.initialize(context, "release_magnetic_configurations.json")

val ConfigurationsManager.userAgent: String
    get() {
        val node = ConfigurationsManager.factory.instance.configurations.findValue("user_agent_value")
        // Gives an empty string when no user_agent_value node is found.
        return if (node == null || node.isMissingNode) "" else {
            ConfigurationsManager.factory.instance.objectMapper.treeToValue(node, String::class.java)
        }
    }
