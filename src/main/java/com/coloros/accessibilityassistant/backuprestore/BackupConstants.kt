/*
 * File names, folder name, the path pieces for the database directory and the step count that both
 * plugins report.
 */
package com.coloros.accessibilityassistant.backuprestore

//File Name
const val CONFIG_NAME = "config.json"

const val DATABASE_NAME = "database.json"

const val SUBTITLE_CONFIG_NAME = "subtitleConfig.json"

//Folders
const val BACKUP_FOLDER = "Accessibilityassistant"

//data
const val DATA = "/data/"

//database
const val DATABASE = "/databases"

/**
 * Both plugins report progress as one step.
 */
const val MAX_COUNT = 1
