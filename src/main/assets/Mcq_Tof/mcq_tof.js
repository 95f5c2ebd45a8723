// Option questions (MCQ, true/false) on the test and quiz pages: the rows the handler writes
// (tr name='option_mcq_tof') are chosen by tapping; the choice goes back as one 0/1 per option.
function mcqRows() { return document.getElementsByName('option_mcq_tof'); }
function mcq_tof_onClick(row, index) {
    var rows = mcqRows();
    var single = window.handler.isSingleOptionSelectMCQTOF && window.handler.isSingleOptionSelectMCQTOF();
    var chosen = row.getAttribute('data-chosen') == '1';
    if (single) {
        for (var i = 0; i < rows.length; i++) { markRow(rows[i], false); }
    }
    markRow(row, !chosen);
}
function markRow(row, on) {
    row.setAttribute('data-chosen', on ? '1' : '0');
    row.style.backgroundColor = on ? (window.handler.getDefaultColor ? window.handler.getDefaultColor() : '#00a9e0') : '';
}
function restoreMCQTOF() {
    if (!window.handler.getAttemptedDataMCQTOF) { return; }
    var attempted = JSON.parse(window.handler.getAttemptedDataMCQTOF() || '[]');
    var rows = mcqRows();
    for (var i = 0; i < rows.length; i++) { markRow(rows[i], attempted[i] == 1); }
}
function saveAttemptedAnswersMCQTOF() {
    var rows = mcqRows(), chosen = [];
    for (var i = 0; i < rows.length; i++) { chosen.push(rows[i].getAttribute('data-chosen') == '1' ? 1 : 0); }
    window.handler.setAttemptedAnswersMCQTOF(chosen);
}
function resetMCQTOF() {
    var rows = mcqRows();
    for (var i = 0; i < rows.length; i++) { markRow(rows[i], false); }
}
function onFlag(img) {
    var flagged = img.getAttribute('value') == '1';
    img.setAttribute('value', flagged ? '0' : '1');
    window.handler.setFlaggedValue(flagged ? 0 : 1);
}
// A quiz question page is complete HTML: once loaded it shows the saved choice and reports ready.
function mcq_tof_OnLoad() {
    restoreMCQTOF();
    if (window.handler.mathjaxLoaded) { window.handler.mathjaxLoaded(''); }
}
