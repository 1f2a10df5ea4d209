package pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.quest

/** The help the game offers the player now: none, to start away from the start, to show the next game's marker, to run it from afar. */
enum class HelpType { NONE, MOVE_TO_START, SHOW_MARKER, MOVE_TO_GAME }
