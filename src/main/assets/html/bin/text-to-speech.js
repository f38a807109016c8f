/*
 * Speaker buttons beside the texts the app can read aloud. A tap asks the app to read that part
 * (itooch://text-to-speech/<id>); a second tap, or the app when it has finished, turns it off.
 */
var TextToSpeech = {
    parts: [['#exerciceLabel', 'exercice'], ['#questionLabel', 'question'], ['#selections', 'selection']],

    button: function (id) {
        return $('<span class="tts">&#128264;</span>').attr('data-id', id).click(function (event) {
            event.stopPropagation();
            var on = $(this).hasClass('on');
            TextToSpeech.allOff();
            if (on) {
                send('itooch://text-to-speech/stop');
            } else {
                $(this).addClass('on');
                send('itooch://text-to-speech/' + id);
            }
        });
    },

    displayButton: function () {
        TextToSpeech.remove();
        $.each(TextToSpeech.parts, function (i, part) {
            if ($(part[0]).text().length > 0) {
                $(part[0]).before(TextToSpeech.button(part[1]));
            }
        });
        $('#choices .choice').each(function (i) {
            $(this).append(TextToSpeech.button('choice' + (i + 1)));
        });
    },

    displayButtonForHint: function () {
        TextToSpeech.remove();
        $('body').prepend(TextToSpeech.button('hint'));
    },

    remove: function () {
        $('.tts').remove();
    },

    allOff: function () {
        $('.tts').removeClass('on');
    },

    updateLayout: function () {
        $('body').addClass('tts-layout');
    }
};
