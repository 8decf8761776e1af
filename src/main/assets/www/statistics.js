/* The calculators and the menu's search box. Loaded by the pages, and by the Node tests. */

function parseNumbers(text) {
	return text.split(/[\s,]+/).filter(function (s) { return s !== ''; })
		.map(Number).filter(function (n) { return isFinite(n); });
}

function mean(xs) {
	return xs.reduce(function (sum, x) { return sum + x; }, 0) / xs.length;
}

function median(xs) {
	var sorted = xs.slice().sort(function (a, b) { return a - b; });
	var middle = Math.floor(sorted.length / 2);
	return sorted.length % 2 ? sorted[middle] : (sorted[middle - 1] + sorted[middle]) / 2;
}

/* Sample standard deviation: the squared deviations are divided by n - 1. */
function sampleStandardDeviation(xs) {
	var m = mean(xs);
	var squares = xs.reduce(function (sum, x) { return sum + (x - m) * (x - m); }, 0);
	return Math.sqrt(squares / (xs.length - 1));
}

/* The text a calculator shows for what was typed: its result, or what to type. */
function resultText(text, calculate, least) {
	var xs = parseNumbers(text);
	if (xs.length < least) {
		return least > 1 ? 'Please type at least two numbers, with commas or spaces between them.'
			: 'Please type some numbers, with commas or spaces between them.';
	}
	return 'Result: ' + Number(calculate(xs).toFixed(6));
}

function showResult(calculate, least) {
	document.getElementById('result').textContent =
		resultText(document.getElementById('numbers').value, calculate, least);
}

/* CalculationActivity calls this with "Add To Favourites" or "Remove From Favourites". */
function setText(label) {
	document.getElementById('favourite').value = label;
}

/* add.html and remove.html are caught by the app, which stores the flag; the page stays. */
function toggleFavourite() {
	var adding = document.getElementById('favourite').value == 'Add To Favourites';
	location.href = adding ? 'add.html' : 'remove.html';
	setText(adding ? 'Remove From Favourites' : 'Add To Favourites');
}

/* The app takes the term from the address TERM.DBTSTSPL. */
function search() {
	location.href = document.getElementById('term').value.trim().toLowerCase() + '.DBTSTSPL';
}

if (typeof module !== 'undefined') {
	module.exports = { parseNumbers: parseNumbers, mean: mean, median: median,
		sampleStandardDeviation: sampleStandardDeviation, resultText: resultText };
}
