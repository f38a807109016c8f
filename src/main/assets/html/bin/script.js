/*
 * The exercise page the app drives: the app calls the functions below through javascript: URLs,
 * and the page answers by navigating to itooch:// links, which the app intercepts.
 */
var current = null;
var answered = false;
var hardKeyboard = false;
var links = [];

/* Navigations made in one go are sent one at a time, so the app sees each of them. */
function send(url) {
    links.push(url);
    if (links.length == 1) {
        setTimeout(nextLink, 0);
    }
}

function nextLink() {
    window.location = links[0];
    links.shift();
    if (links.length > 0) {
        setTimeout(nextLink, 50);
    }
}

function showImage(id, url) {
    var img = $('#' + id);
    if (url) {
        img.attr('src', url).show();
    } else {
        img.removeAttr('src').hide();
    }
}

function showMedia(id, url) {
    var box = $('#' + id).empty();
    if (!url) {
        box.hide();
        return;
    }
    var playing = false;
    $('<button class="tool">&#9658;</button>').appendTo(box).click(function () {
        playing = !playing;
        $(this).html(playing ? '&#10074;&#10074;' : '&#9658;');
        send('itooch://audio/' + (playing ? 'play' : 'pause') + encodeURIComponent(url));
    });
    $('<button class="tool">&#8630;</button>').appendTo(box).click(function () {
        send('itooch://audio/seek/' + encodeURIComponent('0|' + url));
    });
    box.show();
}

function loadExercice(data) {
    current = data;
    answered = false;
    $('#exerciceLabel').html(data.exerciceLabel);
    showImage('exerciceImage', data.exerciceImage);
    showMedia('exerciceMedia', data.exerciceMedia);
    $('#hintButton').toggle(data.hasHint === true);
    if (data.clearContext) {
        $('#question').children('.previous').remove();
    } else {
        $('<div class="label previous"></div>').html($('#questionLabel').html()).prependTo('#question');
    }
    $('#questionLabel').html(data.questionLabel);
    showImage('questionImage', data.questionImage);
    showMedia('questionMedia', data.questionMedia);
    $('#feedback').empty();
    $('#solutionButton').hide();

    var choices = $('#choices').empty();
    $.each(data.choices || [], function (i, text) {
        $('<button class="choice"></button>').text(text).attr('data-index', i).appendTo(choices);
    });
    $('#selections').html(data.selections || '');
    $('#validateButton').toggle(!!data.selections);
    var field = $('#answerField').val('').removeClass('right wrong').removeAttr('disabled');
    field.attr('inputmode', data.input == 'number' ? 'decimal' : 'text');
    $('#free').toggle(!!data.input);
    waitExerciceFinishLoading(false);
    $(window).scrollTop(0);
    send('itooch://loadExercice/finished');
}

function waitExerciceFinishLoading(wait) {
    $('#loading').toggle(wait);
    $('#page').toggle(!wait);
}

function disableAnswer() {
    answered = true;
    $('#answerField').attr('disabled', 'disabled');
    $('#validateButton').hide();
}

function markFreeAnswer(right, message) {
    $('#answerField').addClass(right ? 'right' : 'wrong');
    $('#feedback').html(message);
}

function showSolutionButton(language) {
    $('#solutionButton').attr('lang', language).show();
}

function showRightAnswer() {
    $('#choices .choice').eq(current.rightChoice).addClass('right');
    $('#selections .selectable.right').addClass('shown');
}

function judge(right) {
    disableAnswer();
    showRightAnswer();
    send('itooch://question/answer/' + right);
}

function submitFreeAnswer() {
    if (!answered && current && current.input) {
        send('itooch://question/answer/' + encodeURIComponent($('#answerField').val()) + '/');
    }
}

function getAnswerFieldValue() {
    send('itooch://answer-field/' + encodeURIComponent($('#answerField').val()) + '/');
}

function setFreeAnswerFieldValue(value) {
    $('#answerField').val(value);
}

function scrollToFreeAnswerField(direction, keyboardHeight, viewHeight) {
    if (direction == 'up') {
        var top = $('#answerField').offset().top;
        $(window).scrollTop(Math.max(0, top - (viewHeight - keyboardHeight) / 2));
    } else {
        $(window).scrollTop(0);
    }
}

function setHardkeyboard(hard) {
    hardKeyboard = hard;
}

function setLandscape(landscape) {
    $('body').toggleClass('landscape', landscape);
}

function timeout() {
    if (!answered && current) {
        $('#feedback').text('0:00');
        judge(false);
    }
}

/* The joker takes away wrong choices until two are left. */
function jokerMultipleChoice() {
    var wrong = $('#choices .choice').not(':eq(' + current.rightChoice + ')').not('.removed');
    var keep = $('#choices .choice').not('.removed').length - 2;
    wrong.slice(0, keep).addClass('removed');
}

/* The joker takes away the wrong parts of the text. */
function jokerTextSelection() {
    $('#selections .selectable').not('.right').removeClass('selected').addClass('removed');
}

$(function () {
    $('#choices').on('click', '.choice', function () {
        if (!answered) {
            var right = parseInt($(this).attr('data-index'), 10) == current.rightChoice;
            $(this).addClass(right ? 'right' : 'wrong');
            judge(right);
        }
    });
    $('#selections').on('click', '.selectable', function () {
        if (!answered && !$(this).hasClass('removed')) {
            $(this).toggleClass('selected');
        }
    });
    $('#validateButton').click(function () {
        if (!answered) {
            var all = $('#selections .selectable');
            $('#selections .selectable.selected').not('.right').addClass('wrong');
            judge(all.filter('.selected').not('.right').length == 0
                && all.filter('.right').not('.selected').length == 0);
        }
    });
    $('#answerField').focus(function () {
        if (!hardKeyboard) {
            send(current && current.input == 'number' ? 'itooch://keyboard/numeric/show' : 'itooch://keyboard/show');
        }
    }).blur(function () {
        send('itooch://keyboard/hide');
    }).keyup(function (e) {
        if (e.keyCode == 13) {
            submitFreeAnswer();
        }
    });
    $('#submitButton').click(submitFreeAnswer);
    $('#hintButton').click(function () {
        send('itooch://question/hint');
    });
    $('#solutionButton').click(function () {
        send('itooch://question/solution');
    });
    $('body').on('click', 'img.zoomable', function () {
        send('itooch://image/zoom/' + encodeURIComponent($(this).attr('src')));
    });
});
