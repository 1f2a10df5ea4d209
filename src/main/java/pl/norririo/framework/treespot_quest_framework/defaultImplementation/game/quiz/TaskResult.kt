package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quiz

/** The state of the task shown: not answered yet, answered right or wrong. */
enum class TaskResult { NORMAL, SUCCESS, FAIL }
