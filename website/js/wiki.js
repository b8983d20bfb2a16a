// Shows the tooltip image named by a link's data-tooltip attribute while the pointer is over the link.
document.addEventListener('DOMContentLoaded', function () {
    var tip = document.createElement('img');
    tip.className = 'wiki-tooltip';
    tip.style.display = 'none';
    document.body.appendChild(tip);
    document.querySelectorAll('[data-tooltip]').forEach(function (link) {
        link.addEventListener('mouseenter', function () {
            tip.src = link.getAttribute('data-tooltip');
            tip.style.display = 'block';
        });
        link.addEventListener('mousemove', function (e) {
            tip.style.left = (e.pageX + 16) + 'px';
            tip.style.top = (e.pageY + 16) + 'px';
        });
        link.addEventListener('mouseleave', function () {
            tip.style.display = 'none';
        });
    });
});
