const test = require('node:test');
const assert = require('node:assert');
const s = require('../../main/assets/www/statistics.js');

test('each calculator computes what it says on its page', () => {
	assert.deepStrictEqual(s.parseNumbers(' 2, 4 4,4\n5 5 7 9 '), [2, 4, 4, 4, 5, 5, 7, 9]);
	assert.strictEqual(s.resultText('2,4,4,4,5,5,7,9', s.mean, 1), 'Result: 5');
	assert.strictEqual(s.resultText('7 1 3', s.median, 1), 'Result: 3');
	assert.strictEqual(s.resultText('4 1 3 2', s.median, 1), 'Result: 2.5');
	assert.strictEqual(s.resultText('2 4 4 4 5 5 7 9', s.sampleStandardDeviation, 2), 'Result: 2.13809');
});

test('nothing valid typed gives a plain message instead of a result', () => {
	assert.match(s.resultText('  , abc', s.mean, 1), /^Please type some numbers/);
	assert.match(s.resultText('5', s.sampleStandardDeviation, 2), /^Please type at least two numbers/);
});
