/*
 * The task page's script. QuestHtmlFactory's page sets the task's fields on Quest (type, data,
 * attachment, media names) and the functions that open the app's quest:// addresses (onComplete,
 * onError, prompt, onQRCodeScan, runAR, playYouTube), then calls Quest.init when the page is ready.
 * Types: 0 typed answer, 1 choice, 2 photo, 3 audio (both with a typed answer), 4 QR code, 5 AR,
 * 6 YouTube film. A typed answer is right when it matches one of data.answers, letter case aside.
 */
var Quest = {
    init: function () {
        var data = Quest.data || {};
        var media = $('#media');
        var quiz = $('#quiz');
        if (Quest.type == 2) media.append($('<img>').attr('src', Quest.base_url + Quest.photo_name).css('max-width', '100%'));
        if (Quest.type == 3) media.append($('<audio controls>').attr('src', Quest.base_url + Quest.audio_name));
        if (Quest.type == 1) {
            $.each(data.choices || [], function (i, choice) {
                quiz.append($('<button>').text(choice).click(function () { Quest.check(i == data.correct); }));
            });
        } else if (Quest.type == 4) {
            quiz.append($('<button>').text('QR').click(function () { Quest.onQRCodeScan(); }));
        } else if (Quest.type == 5) {
            quiz.append($('<button>').text('AR').click(function () { Quest.runAR(); }));
        } else if (Quest.type == 6) {
            quiz.append($('<button>').text('\u25B6').click(function () { Quest.playYouTube(); }));
        } else if (Quest.inlineTextInput) {
            var input = $('<input type="text">');
            quiz.append(input, $('<button>').text('OK').click(function () { Quest.answer(0, input.val()); }));
        } else {
            quiz.append($('<button>').text('?').click(function () { Quest.prompt(0); }));
        }
    },

    /** The answer typed for input i, on the page or in the app's prompt. */
    answer: function (i, text) {
        var given = $.trim(text || '').toLowerCase();
        var answers = (Quest.data && Quest.data.answers) || [];
        Quest.check($.grep(answers, function (a) { return String(a).toLowerCase() == given; }).length > 0);
    },

    check: function (right) {
        $('#quiz button, #quiz input').prop('disabled', true);
        if (right) Quest.onComplete(); else Quest.onError();
    }
};
