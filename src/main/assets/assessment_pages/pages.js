// Shared by the question pages: an ordered list the student rearranges (match, drag-and-drop,
// sequencing), blanks to fill in, and the verdict a quiz page reports ("right/total").
function parse(text) { try { return JSON.parse(text); } catch (e) { return null; } }
function showQuestion(id) { document.getElementById(id).innerHTML = window.handler.getQuestion() || ''; }
// items: the current order; onChange(order) is called after every move.
function orderList(id, items, onChange) {
    var list = document.getElementById(id);
    function draw() {
        list.innerHTML = '';
        items.forEach(function (item, i) {
            var li = document.createElement('li');
            li.innerHTML = item + ' ';
            [['&#9650;', -1], ['&#9660;', 1]].forEach(function (b) {
                var button = document.createElement('button');
                button.innerHTML = b[0];
                button.onclick = function () {
                    var j = i + b[1];
                    if (j < 0 || j >= items.length) { return; }
                    var t = items[i]; items[i] = items[j]; items[j] = t;
                    draw(); onChange(items);
                };
                li.appendChild(button);
            });
            list.appendChild(li);
        });
    }
    draw();
    return function () { return items; };
}
function sameOrder(a, b) {
    if (!a || !b || a.length != b.length) { return false; }
    for (var i = 0; i < a.length; i++) { if (a[i] != b[i]) { return false; } }
    return true;
}
function report(right) { window.handler.setScoreFromJS((right ? 1 : 0) + '/1', false); }
