package pl.norririo.treespot.application_quest.game.quiz_game

import pl.norririo.framework.treespot_quest_framework.defaultImplementation.game.base.GameViewModel

/** A game played as a quiz on its own screen. */
class QuizGameViewModel : GameViewModel()
